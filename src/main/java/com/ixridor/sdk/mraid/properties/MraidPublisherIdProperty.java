package com.ixridor.sdk.mraid.properties;

/**
 * This class represents the Mraid publisher property implementation
 */
public class MraidPublisherIdProperty extends MraidBaseProperty {

    private final int publisherId;

    MraidPublisherIdProperty(int publisherId) {
        this.publisherId = publisherId;
    }

    /**
     * Creates a {@link MraidPublisherIdProperty} instance with given <code>publisherId</code>
     *
     * @param publisherId The publisher id
     * @return The {@link MraidPublisherIdProperty} instance
     */
    public static MraidPublisherIdProperty createWithPublisherId(int publisherId) {
        return new MraidPublisherIdProperty(publisherId);
    }

    /**
     * Returns whether the publisher Id is greater than 0
     *
     * @return Result of the check
     */
    public boolean isValid() {
        // Both 0 and -1 count as invalid here, but each is still written as-is by toGet.
        return publisherId > 0;
    }

    @Override
    public String toGet() {
        return "publisher_id=" + publisherId;
    }

    @Override
    public String toJson() {
        // Only -1 is written as JSON null; every other value, including 0, is written as a number.
        return "\"publisher_id\":" + (publisherId == -1 ? "null" : publisherId);
    }
}
