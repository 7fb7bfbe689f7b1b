/*
 * Contract with one method: perform a request, given a delay.
 */
package app.requests;

public interface Requester {

    /**
     * Units and handling of the delay are left to implementations.
     */
    public void request(long delay);

}
