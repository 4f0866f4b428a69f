package com.valdetra.cardAfrik;

/**
 * Base of the game and room screens: crashes are reported as in crashRepoting.
 */
public class crash2 extends crashRepoting {
}
