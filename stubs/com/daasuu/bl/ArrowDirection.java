// Stand-in for the BubbleLayout library's arrow direction (not served by the registry): the
// directions that the project sets.
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM, LEFT_CENTER, RIGHT_CENTER, TOP_CENTER, BOTTOM_CENTER
}
