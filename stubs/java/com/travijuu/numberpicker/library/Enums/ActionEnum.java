// Stand-in for the com.travijuu numberpicker library, which no registry serves here: a small
// working replacement with only what this app calls (see README).
package com.travijuu.numberpicker.library.Enums;

/** Which button changed the value. */
public enum ActionEnum {
    INCREMENT, DECREMENT
}
