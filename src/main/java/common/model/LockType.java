/*
 * Four values whose ordinals 0 to 3 also index BaseActivity.TYPE_ICONS.
 */
package common.model;

/**
 * The kinds of file the app locks. The ordinal is stored in the "type" column of lockedfiles and
 * trashtable, so the order must not change.
 */
public enum LockType {
    IMAGES,
    VIDEOS,
    MUSICS,
    OTHER_FIELS
}
