/*
 * Callback that hands its implementer a text buffer and a case string.
 */
package com.gartafen.everwin;

public interface AsyncResponse {

    void processFinish(StringBuilder output, String caseSelect);
}
