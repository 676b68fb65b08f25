package com.dalvotro.boxing;

/**
 * The status a SHOUTCAST server reports in its 7.html page, whose body is
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 */
public final class StreamMetadata {
	/**
	 * A single shared instance, so callers detect a failed page with ==.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int streamStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;
	private final String songTitle;

	private StreamMetadata(final int _currentListeners, final int _streamStatus, final int _peakListeners,
			final int _maxListeners, final int _bitrate, final String _songTitle) {
		currentListeners = _currentListeners;
		streamStatus = _streamStatus;
		peakListeners = _peakListeners;
		maxListeners = _maxListeners;
		bitrate = _bitrate;
		songTitle = _songTitle;
	}

	/**
	 * The shared result of a page that could not be read.
	 */
	public static StreamMetadata empty() {
		return EMPTY;
	}

	/**
	 * Reads the fields between the body tags. The song title is the rest of the body, so it may
	 * hold commas. A page without seven fields, or with a bad number, gives empty().
	 */
	static StreamMetadata parse(final String _html) {
		// Lowercased only to find the tags, so <BODY> also matches; fields are cut from the
		// original text to keep the title's case.
		String lower = _html.toLowerCase();
		int start = lower.indexOf("<body>");
		int end = lower.indexOf("</body>");
		// end < start also rejects a </body> that comes before <body>.
		if (start == -1 || end < start) {
			return EMPTY;
		}
		// A limit of 7 keeps commas in the title: "3,1,10,100,5,128,A, B" gives the title "A, B".
		String[] fields = _html.substring(start + "<body>".length(), end).split(",", 7);
		if (fields.length < 7) {
			return EMPTY;
		}
		try {
			// fields[4], uniquelisteners, is not kept.
			return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (NumberFormatException numberFormatException) {
			return EMPTY;
		}
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getStreamStatus() {
		return streamStatus;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	/**
	 * The most listeners the server lets in, the limit the current count is shown against.
	 */
	public int getListenerLimit() {
		return maxListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
