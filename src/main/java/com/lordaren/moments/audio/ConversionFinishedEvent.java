/*
 * Immutable event that carries a converted file's path, with equality and hashing based only on
 * that path.
 */
package com.lordaren.moments.audio;

final class ConversionFinishedEvent extends ConversionEvent {
    private final String convertedFilePath;

    ConversionFinishedEvent(String convertedFilePath) {
        // Rejecting null here means equals, hashCode and toString never dereference a null path.
        if (convertedFilePath == null) {
            throw new NullPointerException("Null convertedFilePath");
        }
        this.convertedFilePath = convertedFilePath;
    }

    @Override
    public String getConvertedFilePath() {
        return convertedFilePath;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ConversionEvent) {
            ConversionEvent that = (ConversionEvent) o;
            return this.convertedFilePath.equals(that.getConvertedFilePath());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return convertedFilePath.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return "ConversionFinishedEvent{" +
                "convertedFilePath=" + convertedFilePath +
                "}";
    }
}
