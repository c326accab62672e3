/*
 * Declares an empty class with no fields or methods.
 */
package com.tortarel.JustErp.app.mobileNew.model;

public class JumpEventData {

}
