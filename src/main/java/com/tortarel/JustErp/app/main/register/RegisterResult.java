/*
 * Empty type that the register request in this package uses as its response data type.
 */
package com.tortarel.JustErp.app.main.register;

public class RegisterResult {
}
