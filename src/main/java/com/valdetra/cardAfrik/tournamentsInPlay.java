package com.valdetra.cardAfrik;

/**
 * The signed-in user's tournaments in play, listed as newCompetitionList lists the new ones.
 */
public class tournamentsInPlay extends newCompetitionList {

    public tournamentsInPlay() {
        listPage = "tournamentsInPlay.php";
    }
}
