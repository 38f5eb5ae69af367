/*
 * Maps a detection group record: its own href string, a Follows link held as a LeapHrefModel, and
 * a nested camera group object. Each is exposed through plain accessors.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapDetectionGroupModel
{
    @JsonProperty(value="href")
    private String mHref;
    @JsonProperty(value="Follows")
    private LeapHrefModel mFollows;
    @JsonProperty(value="CameraGroup")
    private LeapCameraGroupModel mCameraGroup;

    public String getHref()
    {
        return mHref;
    }

    public void setHref(final String href)
    {
        this.mHref = href;
    }

    public LeapHrefModel getFollows()
    {
        return mFollows;
    }

    /**
     * The parameter name hrefToFollow becomes the Follows field and is stored as given.
     */
    public void setFollows(final LeapHrefModel hrefToFollow)
    {
        this.mFollows = hrefToFollow;
    }

    public LeapCameraGroupModel getCameraGroup()
    {
        return mCameraGroup;
    }

    public void setCameraGroup(final LeapCameraGroupModel cameraGroup)
    {
        this.mCameraGroup = cameraGroup;
    }
}
