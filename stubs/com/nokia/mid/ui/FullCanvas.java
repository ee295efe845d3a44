package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is a plain
 * Canvas: the emulator draws it and shows its commands on the soft keys. It lives in stubs/ and is
 * kept out of the game's jar, since a phone brings its own.
 */
public abstract class FullCanvas extends Canvas {
}
