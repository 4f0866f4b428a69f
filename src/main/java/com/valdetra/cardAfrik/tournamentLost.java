package com.valdetra.cardAfrik;

/**
 * The signed-in user's lost tournaments, listed as newCompetitionList lists the new ones.
 */
public class tournamentLost extends newCompetitionList {

    public tournamentLost() {
        listPage = "tournamentLost.php";
    }
}
