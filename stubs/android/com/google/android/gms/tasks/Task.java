/*
 * Stand-in for Google Play services' Task: an already finished result, so its listeners run at
 * once. Only the members the app calls. Part of the location-service stand-in (see LocationServices).
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
	private final T m_Result;
	private final Exception m_Exception;

	public Task(T result, Exception exception) {
		m_Result = result;
		m_Exception = exception;
	}

	public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
		if (m_Exception == null) listener.onSuccess(m_Result);
		return this;
	}

	public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
		if (m_Exception != null) listener.onFailure(m_Exception);
		return this;
	}
}
