/*
 * Keeps the option lists for burst, internal, timing, tones, composing, review, video encoder and
 * audio encoder settings as static string lists shared across the process. Each setter copies a
 * String array into its list in place, and each getter returns the live list itself, not a copy.
 * The lists start empty, and only passing null to a setter makes a getter return null. It extends
 * CameraEntity, so its static preview accessors are reachable here too.
 */
package zte.com.cn.camera.entity;

import java.util.ArrayList;
import java.util.List;

public class CameraParamEntity extends CameraEntity {
	/**
	 * Eager initialisation means a getter returns an empty list, not null, before any setter runs.
	 */
	private static List<String> mBurstList = new ArrayList<String>();
	private static List<String> mInternalList = new ArrayList<String>();
	private static List<String> mTimingList = new ArrayList<String>();
	private static List<String> mTonesList = new ArrayList<String>();
	private static List<String> mComposingList = new ArrayList<String>();
	private static List<String> mReviewList = new ArrayList<String>();
	private static List<String> mVideoEncoderList = new ArrayList<String>();
	private static List<String> mAudioEncoderList = new ArrayList<String>();

    /**
     * Callers that add to or remove from the returned list change the stored options for every
     * other reader.
     */
    public static List<String> getmReviewList() {
        return mReviewList;
    }

    /**
     * A null array sets the field to null, so the getter then returns null. Otherwise the existing
     * list, or a new one after a null, is cleared and refilled in array order, keeping duplicates.
     * Lists handed out earlier see the new contents. An empty array leaves an empty list. The other setters in this class
     * follow the same rule.
     */
    public static void setmReviewList(String[] reviewArray) {
        if (reviewArray == null) {
            mReviewList = null;
        } else {
            // Only reached after an earlier null; a fresh list replaces the old one, so lists
            // handed out before that null keep their stale contents and no longer track this
            // field.
            if (mReviewList == null) {
                mReviewList = new ArrayList<String>();
            }
            // Clearing first makes each call a full replace: setting {"a","b"} and then {"c"}
            // leaves [c], not [a, b, c].
            mReviewList.clear();
            for (String str : reviewArray) {
                mReviewList.add(str);
            }
        }
    }

    public static List<String> getmTonesList() {
        return mTonesList;
    }

    public static void setmTonesList(String[] tonesArray) {
        if (tonesArray == null) {
            mTonesList = null;
        } else {
            if (mTonesList == null) {
                mTonesList = new ArrayList<String>();
            }
            mTonesList.clear();
            for (String str : tonesArray) {
                mTonesList.add(str);
            }
        }
    }

    public static List<String> getmComposingList() {
        return mComposingList;
    }

    public static void setmComposingList(String[] composingArray) {
        if (composingArray == null) {
            mComposingList = null;
        } else {
            if (mComposingList == null) {
                mComposingList = new ArrayList<String>();
            }
            mComposingList.clear();
            for (String str : composingArray) {
                mComposingList.add(str);
            }
        }
    }

    public static List<String> getmTimingList() {
        return mTimingList;
    }

    public static void setmTimingList(String[] timingArr) {
        if (timingArr == null) {
            mTimingList = null;
        } else {
            if (mTimingList == null) {
                mTimingList = new ArrayList<String>();
            }
            mTimingList.clear();
            for (String st : timingArr) {
                mTimingList.add(st);
            }
        }

    }

    public static List<String> getmInternalList() {
        return mInternalList;
    }

    public static void setmInternalList(String[] mInternalArr) {
        if (mInternalArr == null) {
            mInternalList = null;
        } else {
            if (mInternalList == null) {
                mInternalList = new ArrayList<String>();
            }
            mInternalList.clear();
            for (String st : mInternalArr) {
                mInternalList.add(st);
            }
        }
    }

    /**
     * After setmBurstList(null) this returns null, so a caller iterating it must check first.
     */
    public static List<String> getmBurstList() {
        return mBurstList;
    }

    public static void setmBurstList(String[] burstArr) {
        if (burstArr == null) {
            mBurstList = null;
        } else {
            if (mBurstList == null) {
                mBurstList = new ArrayList<String>();
            }
            mBurstList.clear();
            for (String str : burstArr) {
                mBurstList.add(str);
            }
        }
    }
	public static List<String> getmVideoEncoderList() {
		return mVideoEncoderList;
	}

	/**
	 * Same replace-in-place rule; a null element in the array is stored as null, since the copy
	 * loop adds entries unchecked.
	 */
	public static void setmVideoEncoderList(String[] videoEncoderArray) {
		if (videoEncoderArray == null) {
		    mVideoEncoderList = null;
		} else {
		    if (mVideoEncoderList == null) {
		        mVideoEncoderList = new ArrayList<String>();
		    }
		    mVideoEncoderList.clear();
		    for (String str : videoEncoderArray) {
		        mVideoEncoderList.add(str);
		    }
		}
	}
	
	public static List<String> getmAudioEncoderList() {
        return mAudioEncoderList;
    }

    public static void setmAudioEncoderList(String[] audioEncoderArray) {
        if (audioEncoderArray == null) {
            // Worked case: a list fetched while holding [x] stays [x] after this null and after a
            // later {"y"}, because that later call allocates a new list.
            mAudioEncoderList = null;
        } else {
            if (mAudioEncoderList == null) {
                mAudioEncoderList = new ArrayList<String>();
            }
            mAudioEncoderList.clear();
            for (String str : audioEncoderArray) {
                mAudioEncoderList.add(str);
            }
        }
    }
}
