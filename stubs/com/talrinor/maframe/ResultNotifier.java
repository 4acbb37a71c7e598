// Stand-in for the maker's com.talrinor.maframe library (not available here): receiver of a request's start and outcome.
package com.talrinor.maframe;

/**
 * Receives the start and the outcome of a request.
 */
public interface ResultNotifier<DataType> {

    /**
     * Called before the request is sent. False means the request must not be sent.
     */
    boolean notifyStart();

    void notifySuccess(DataType data, String message);

    void notifyFailure(int code, String message);
}
