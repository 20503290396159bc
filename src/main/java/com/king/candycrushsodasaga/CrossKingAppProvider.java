/*
 * Subclass of com.king.core.CrossKingAppProvider that adds nothing.
 */
package com.king.candycrushsodasaga;

public class CrossKingAppProvider extends com.king.core.CrossKingAppProvider 
{

}
