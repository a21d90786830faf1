// Stand-in for com.jaltatia.applibs.util.TPAudioInfo of the maker's SDK: the object the native
// player returns to describe a window's audio. The app only casts to it, so it has no members.
package com.jaltatia.applibs.util;

public class TPAudioInfo {
}
