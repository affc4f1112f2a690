/*
 * Holds the resource ids of the mod's 40 built-in emote textures as constants, plus an array
 * listing them all in a fixed order.
 */
package io.github.valtetor.popupemotes;

public class DefaultEmoteIds {
    /**
     * Each id has the namespace:path form, with the pop_up_emotes namespace and a PNG path under
     * textures/emotes. Each constant is named after its file: letter group first, then number.
     */
    public static final String A_EMOTE_1 = "pop_up_emotes:textures/emotes/a_emote1.png";
    public static final String A_EMOTE_2 = "pop_up_emotes:textures/emotes/a_emote2.png";
    public static final String A_EMOTE_3 = "pop_up_emotes:textures/emotes/a_emote3.png";
    public static final String A_EMOTE_4 = "pop_up_emotes:textures/emotes/a_emote4.png";
    public static final String A_EMOTE_5 = "pop_up_emotes:textures/emotes/a_emote5.png";
    public static final String A_EMOTE_6 = "pop_up_emotes:textures/emotes/a_emote6.png";
    public static final String A_EMOTE_7 = "pop_up_emotes:textures/emotes/a_emote7.png";
    public static final String A_EMOTE_8 = "pop_up_emotes:textures/emotes/a_emote8.png";
    public static final String B_EMOTE_1 = "pop_up_emotes:textures/emotes/b_emote1.png";
    public static final String B_EMOTE_2 = "pop_up_emotes:textures/emotes/b_emote2.png";
    public static final String B_EMOTE_3 = "pop_up_emotes:textures/emotes/b_emote3.png";
    public static final String B_EMOTE_4 = "pop_up_emotes:textures/emotes/b_emote4.png";
    public static final String B_EMOTE_5 = "pop_up_emotes:textures/emotes/b_emote5.png";
    public static final String B_EMOTE_6 = "pop_up_emotes:textures/emotes/b_emote6.png";
    public static final String B_EMOTE_7 = "pop_up_emotes:textures/emotes/b_emote7.png";
    public static final String B_EMOTE_8 = "pop_up_emotes:textures/emotes/b_emote8.png";
    public static final String C_EMOTE_1 = "pop_up_emotes:textures/emotes/c_emote1.png";
    public static final String C_EMOTE_2 = "pop_up_emotes:textures/emotes/c_emote2.png";
    public static final String C_EMOTE_3 = "pop_up_emotes:textures/emotes/c_emote3.png";
    public static final String C_EMOTE_4 = "pop_up_emotes:textures/emotes/c_emote4.png";
    public static final String C_EMOTE_5 = "pop_up_emotes:textures/emotes/c_emote5.png";
    public static final String C_EMOTE_6 = "pop_up_emotes:textures/emotes/c_emote6.png";
    public static final String C_EMOTE_7 = "pop_up_emotes:textures/emotes/c_emote7.png";
    public static final String C_EMOTE_8 = "pop_up_emotes:textures/emotes/c_emote8.png";
    public static final String D_EMOTE_1 = "pop_up_emotes:textures/emotes/d_emote1.png";
    public static final String D_EMOTE_2 = "pop_up_emotes:textures/emotes/d_emote2.png";
    public static final String D_EMOTE_3 = "pop_up_emotes:textures/emotes/d_emote3.png";
    public static final String D_EMOTE_4 = "pop_up_emotes:textures/emotes/d_emote4.png";
    public static final String D_EMOTE_5 = "pop_up_emotes:textures/emotes/d_emote5.png";
    public static final String D_EMOTE_6 = "pop_up_emotes:textures/emotes/d_emote6.png";
    public static final String D_EMOTE_7 = "pop_up_emotes:textures/emotes/d_emote7.png";
    public static final String D_EMOTE_8 = "pop_up_emotes:textures/emotes/d_emote8.png";
    public static final String E_EMOTE_1 = "pop_up_emotes:textures/emotes/e_emote1.png";
    public static final String E_EMOTE_2 = "pop_up_emotes:textures/emotes/e_emote2.png";
    public static final String E_EMOTE_3 = "pop_up_emotes:textures/emotes/e_emote3.png";
    public static final String E_EMOTE_4 = "pop_up_emotes:textures/emotes/e_emote4.png";
    public static final String E_EMOTE_5 = "pop_up_emotes:textures/emotes/e_emote5.png";
    public static final String E_EMOTE_6 = "pop_up_emotes:textures/emotes/e_emote6.png";
    public static final String E_EMOTE_7 = "pop_up_emotes:textures/emotes/e_emote7.png";
    public static final String E_EMOTE_8 = "pop_up_emotes:textures/emotes/e_emote8.png";

    /**
     * Lists the ids in five groups of eight, A through E, and 1 through 8 within each group. A
     * default emote's index is therefore 8 × group + (number − 1); for example, C_EMOTE_3 sits at
     * 8 × 2 + 2 = 18.
     */
    public static final String[] ALL = new String[] {
            A_EMOTE_1, A_EMOTE_2, A_EMOTE_3, A_EMOTE_4, A_EMOTE_5, A_EMOTE_6, A_EMOTE_7, A_EMOTE_8,
            B_EMOTE_1, B_EMOTE_2, B_EMOTE_3, B_EMOTE_4, B_EMOTE_5, B_EMOTE_6, B_EMOTE_7, B_EMOTE_8,
            C_EMOTE_1, C_EMOTE_2, C_EMOTE_3, C_EMOTE_4, C_EMOTE_5, C_EMOTE_6, C_EMOTE_7, C_EMOTE_8,
            D_EMOTE_1, D_EMOTE_2, D_EMOTE_3, D_EMOTE_4, D_EMOTE_5, D_EMOTE_6, D_EMOTE_7, D_EMOTE_8,
            E_EMOTE_1, E_EMOTE_2, E_EMOTE_3, E_EMOTE_4, E_EMOTE_5, E_EMOTE_6, E_EMOTE_7, E_EMOTE_8
    };

}
