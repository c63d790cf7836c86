/*
 * Abstract, package-private type that adds no members to NetAccountManager.ResultCallback.
 */
package app.intouch;

import app.eg.config.NetAccountManager;

abstract class InTouchListener implements NetAccountManager.ResultCallback { }
