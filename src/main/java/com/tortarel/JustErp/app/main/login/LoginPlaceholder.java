/*
 * Declares an empty package-private class with no fields or behavior.
 */
package com.tortarel.JustErp.app.main.login;

class LoginPlaceholder {}
