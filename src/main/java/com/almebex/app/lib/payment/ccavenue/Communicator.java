/*
 * Callback contract that passes a data string through respond and actionSelected.
 */
package com.almebex.app.lib.payment.ccavenue;

public interface Communicator {

	public void respond(String data);

	public void actionSelected(String data);

}
