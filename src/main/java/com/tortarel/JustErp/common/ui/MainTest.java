/*
 * Declares an empty package-private class with no members.
 */
package com.tortarel.JustErp.common.ui;

class MainTest {}
