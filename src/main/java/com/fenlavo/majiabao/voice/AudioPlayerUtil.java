package com.fenlavo.majiabao.voice;

/** Player for voice moments. MyMomentsActivity only makes one; no playback is called yet. */
public class AudioPlayerUtil {
}
