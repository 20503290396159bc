/*
 * Base of the game's CrossKingAppProvider.
 */
package com.king.core;

public class CrossKingAppProvider
{
}
