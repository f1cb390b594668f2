/*
 * Holds the resource paths of three MIDI background music files as a shared constant array.
 */
package app.board;

public interface SoundPaths {
   String[] bgmFiles = new String[]{"/sound/menu.mid", "/sound/game.mid", "/sound/gameTimeMode.mid"};
}
