/*
 * A checked exception that carries only a message and can be created only within this package.
 */
package com.fenterex.platform;

final class PlatformException extends Exception
{
    PlatformException(final String message)
    {
        super(message);
    }
}
