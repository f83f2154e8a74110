/*
 * Callback that receives an Alert together with an integer tipoIscrizione.
 */
package it.codebase.byron.mobile.util;

import it.codebase.byron.mobile.entity.Alert;

public interface ActivityCallbackAc {

    public abstract void callback(Alert ac, int tipoIscrizione);

}
