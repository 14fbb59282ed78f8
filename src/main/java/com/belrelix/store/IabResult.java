package com.belrelix.store;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class IabResult {
	/**
	 * Response code as passed in; only 0 counts as success.
	 */
	int mResponse;
	String mMessage;


	/**
	 * Constructor: Construct an IabResult from the response code and optional message.
	 *
	 * @param response the response code
	 * @param message the string message
	 */
	public IabResult(int response, String message) {
		mResponse = response;

		// A null, empty or whitespace-only message is replaced by the response description; any
		// other message gets that description appended.
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		}
		else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	/**
	 * Get the response code of the {@link IabResult}.
	 *
	 * @return the response code
	 */
	public int getResponse() {
		return mResponse;
	}

	/**
	 * Get the message of the {@link IabResult}.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * Is this a successful response?
	 *
	 * @return true if this is a successful response
	 */
	public boolean isSuccess() {
		// Every nonzero code, negative ones included, is a failure.
		return mResponse == 0;
	}

	/**
	 * Is this a failure response?
	 *
	 * @return true if this is a failure response
	 */
	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * override toString function.
	 * @return string from message
	 */
	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
