/*
 * Replacement for the maker's network library (netlibsdk): a request to a URL, POSTing its body
 * when it has one, whose JSON answer is parsed to T.
 */
package com.renvanex.netlibsdk;

public abstract class BaseRequest<T> {

    public interface Listener<T> {
        void onSuccess(T response);

        void onFail(String error);
    }

    final String url;
    final Class<T> responseType;
    String body;
    boolean retryConnectionErrors;
    boolean retryServerErrors;
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, 1f);
    Listener<T> listener;

    protected BaseRequest(String url, Class<T> responseType) {
        this.url = url;
        this.responseType = responseType;
    }

    /** The JSON body to POST. */
    protected void setBody(String body) {
        this.body = body;
    }

    public void setShouldRetryConnectionErrors(boolean retry) {
        retryConnectionErrors = retry;
    }

    public void setShouldRetryServerErrors(boolean retry) {
        retryServerErrors = retry;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }
}
