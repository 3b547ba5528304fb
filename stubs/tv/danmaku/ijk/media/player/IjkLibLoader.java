package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkLibLoader (the library is not served here): the type of the argument
 * of IjkMediaPlayer.loadLibrariesOnce. The stand-in player has no native libraries to load, so the
 * interface has no members the app uses.
 */
public interface IjkLibLoader {
}
