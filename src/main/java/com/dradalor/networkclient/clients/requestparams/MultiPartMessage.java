package com.dradalor.networkclient.clients.requestparams;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/***
 * A body that combines multiple bodies into a single wire-format payload.
 */
public class MultiPartMessage {
    private final String mBoundary;
    private final List<Part> mParts;

    /**
     * Instances come only from Builder.build(), which rejects an empty part list.
     */
    private MultiPartMessage(final String boundary, final List<Part> parts) {
        mBoundary = boundary;
        // The builder's list is kept as is, so parts added to the same Builder after build() also
        // show up here.
        mParts = parts;
    }

    public List<Part> parts() {
        return mParts;
    }

    public Part part(final int index) {
        return parts().get(index);
    }

    public String boundary() {
        return mBoundary;
    }

    /**
     * Line ending and "--" prefix used when writing boundary lines in the multipart wire format.
     */
    public static final byte[] CRLF = {'\r', '\n'};

    public static final byte[] DASHDASH = {'-', '-'};

    public static final class Part {

        private final String mPartname;
        /**
         * True only for parts made with the file constructor; such parts have no body, and body
         * parts have no file path or name.
         */
        private final Boolean mHasFile;
        private String mFilename;

        private String mFilePath;
        private String mBody;

        public Boolean hasFile() {
            return mHasFile;
        }

        public String partname() {
            return mPartname;
        }

        public String filename() {
            return mFilename;
        }

        public String filePath() {
            return mFilePath;
        }

        public String body() {
            return mBody;
        }

        private Part(final String partname, final String filename, final String filePath) {
            this.mPartname = partname;
            this.mFilename = filename;
            this.mFilePath = filePath;
            this.mHasFile = true;
        }

        private Part(final String partname, final String body) {
            this.mPartname = partname;
            this.mBody = body;
            this.mHasFile = false;
        }

        public static Part createFormData(final String partname, final String body) {
            return new Part(partname, body);
        }

        public static Part createFormData(final String partname, final String filename, final String filePath) {
            return new Part(partname, filename, filePath);
        }

        /**
         * extracts the file extension and gets its mime type.
         *
         * @return the mimetype as string of the inputFile.
         */
        public String getFileMimeType() {
            String mimeType = null;
            // The extension comes from the path text, not the file contents. For a body part the
            // path is null, and the result is then likely null.
            final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath());
            if (fileExtension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            }
            return mimeType;
        }
    }

    public static final class Builder {

        private final String boundary;
        private final List<Part> parts = new ArrayList<>();

        /**
         * Creates a new multipart builder that uses a random string boundary token.
         */
        public Builder() {
            // A random UUID makes it unlikely that the boundary string appears inside any part's
            // content.
            this(UUID.randomUUID().toString());
        }

        /**
         * Creates a new multipart builder that uses the specified {@code boundary} string as a boundary token presented in the HTTP Request.
         *
         * @param boundary the boundary string is used to identify the diffrent hunks of the request.
         */
        public Builder(final String boundary) {
            this.boundary = boundary;
        }

        /**
         * Add a formData paart of type String into the Multipart Message.
         */
        public Builder addFormDataPart(final String name, final String valuecontent) {
            return addPart(Part.createFormData(name, valuecontent));
        }

        /**
         * Add a formData part of type File into the Multipart Message.
         */
        public Builder addFormDataPart(final String partname, final String filename, final String filePath) {
            return addPart(Part.createFormData(partname, filename, filePath));
        }

        /**
         * Adds a hunk/part to the Bulk Multipart message.
         *
         * @param part the part that needs to be added.
         * @return the updated builder which has been modified.
         */
        public Builder addPart(final Part part) {
            Objects.requireNonNull(part, "part == null");
            parts.add(part);
            return this;
        }

        /**
         * Builds the multipart object.
         *
         * @return the {@link MultiPartMessage} object.
         */
        public MultiPartMessage build() {
            // An empty multipart body is rejected here, not when the request is sent.
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }
            return new MultiPartMessage(boundary, parts);
        }
    }
}
