/*
 * Declares an empty class with no fields or methods.
 */
package com.fenlero.krc;

public class BroadcastReceiverLogIn
{
}
