/*
 * A checked exception carrying a subtitle parsing error message, which getLocalizedMessage returns
 * exactly as given.
 */
package com.valsanor.net.subtitles;

public class FatalParsingException extends Exception {

	private static final long serialVersionUID = 6798827566637277804L;

	private String parsingError;

	public FatalParsingException(String parsingError) {
		super(parsingError);
		this.parsingError = parsingError;
	}

	@Override
	public String getLocalizedMessage() {
		return parsingError;
	}
}
