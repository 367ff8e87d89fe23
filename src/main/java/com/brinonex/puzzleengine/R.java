package com.brinonex.puzzleengine;

public final class R {
    public static final class id {
        public static final int image = 2131230748;
    }
    public static final class layout {
        public static final int item_puzzle_selector = 2130903049;
    }
}
