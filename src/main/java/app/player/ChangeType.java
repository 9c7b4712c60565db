/*
 * Kinds of playlist switch, passed to PlayerListener.onItemSwitch with the new item.
 */
package app.player;

public enum  ChangeType{

    next,
    pre,
    next_here,
    pre_here
}
