package com.valdetra.cardAfrik;

// lists the user's games in play; a tap opens the opponent's profile, whose Continue reopens the board
public class gamesInPlay extends pendingRequests {

    public gamesInPlay() {
        status = "inplay";
        title = "Games in play";
    }
}
