/*
 * Lists four scroll-axis choices: both axes, vertical only, horizontal only, or none.
 */
package app.workspace;

public enum ScrollAxis {
    BOTH,
    VERTICAL_ONLY,
    HORIZONTAL_ONLY,
    NONE
}
