/*
 * A chat message as written to Firebase: text, an author with id and name, a timestamp, and an
 * optional string map describing an attached media file. The string constants are the key names
 * and status values used in that map and by the chat screens. The int TYPE_ constants are row view
 * types, and VIEW_TYPE_QTY is their count. The two derived getters are marked @JsonIgnore, so
 * Jackson leaves them out of the serialized message.
 */
package com.zaldarex.dimmi.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zaldarex.dimmi.api.base.ApiEndpoints;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatMessage {

    /**
     * Source-only marker placed on getMediaType; it lists no allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {}

    /**
     * View types run from 0 to 5, so VIEW_TYPE_QTY of 6 equals the number of types.
     */
    public static final int TYPE_ME = 0;
    public static final int TYPE_OTHERS = 1;
    public static final int TYPE_SYSTEM = 2;
    public static final int TYPE_MY_AUDIO = 3;
    public static final int TYPE_MY_IMAGE = 4;
    public static final int TYPE_MY_VIDEO = 5;
    public static final int VIEW_TYPE_QTY = 6;

    /**
     * Values and keys of the media map: the type value, the upload status under MEDIA_STATUS, and
     * the file names.
     */
    public static final String IMAGE_TYPE_IDENTIFIER = "image";
    public static final String AUDIO_TYPE_IDENTIFIER = "audio";
    public static final String MEDIA_STATUS = "status";
    public static final String STATUS_UPLOADED = "uploaded";
    public static final String STATUS_UPLOADING = "uploading";
    public static final String STATUS_FAIL = "fail";
    public static final String AUTHOR = "author";
    public static final String AUTHOR_NAME = "name";
    public static final String AUTHOR_ID = "id";
    public static final String MEDIA = "media";
    public static final String MEDIA_LOCAL_NAME = "local_name";
    public static final String MEDIA_API_NAME = "api_name";
    public static final String MEDIA_TYPE = "type";

    public static final String TIME = "time";
    public static final String MESSAGE = "message";

    private String message;
    private Author author;
    private final Date time;

    /**
     * Null for a text-only message; ChatViewHolder uses that null to pick the "says" label.
     */
    private Map<String, String> media;

    public ChatMessage(String message, int authorId, String authorName, Date time) {
        this.message = message;
        this.author = new Author(authorId, authorName);
        this.time = time;
    }

    public ChatMessage(String message, int authorId, String authorName, String mediaType, String mediaLocalName, String mediaApiName, Date time) {
        this(message, authorId, authorName, time);
        this.media = new HashMap<>();
        this.media.put(MEDIA_TYPE, mediaType);
        this.media.put(MEDIA_LOCAL_NAME, mediaLocalName);
        this.media.put(MEDIA_API_NAME, mediaApiName);
        // Every message built with media starts in the uploading state.
        this.media.put(MEDIA_STATUS, STATUS_UPLOADING);
    }

    public Map<String, String> getMedia() {
        return media;
    }

    public void setMedia(Map<String, String> media) {
        this.media = media;
    }

    public String getMessage() {
        return message;
    }

    public Author getAuthor() {
        return author;
    }

    public static class Author {
        private int id;
        private String name;
        public Author(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    public Date getTime() {
        return time;
    }

    @JsonIgnore
    public String getImageUrl() {
        // Combines the author id, the API file name and a "bucket" entry. The constructors never
        // set "bucket", so it must come from a map given through setMedia.
        int userCode = this.getAuthor().getId();
        String apiName = this.getMedia().get(MEDIA_API_NAME);
        String bucket = this.getMedia().get("bucket");
        return ApiEndpoints.getImageAttachment(bucket, userCode, apiName);
    }

    @MediaType
    @JsonIgnore
    public int getMediaType() {
        // Maps "audio" to TYPE_MY_AUDIO (3) and "image" to TYPE_MY_IMAGE (4). Any other tag,
        // including a missing one, gives TYPE_MY_VIDEO (5). The media map must not be null.
        String mediaTag = media.get(MEDIA_TYPE);
        return AUDIO_TYPE_IDENTIFIER.equals(mediaTag) ? TYPE_MY_AUDIO : (IMAGE_TYPE_IDENTIFIER.equals(mediaTag) ? TYPE_MY_IMAGE : TYPE_MY_VIDEO);
    }
}
