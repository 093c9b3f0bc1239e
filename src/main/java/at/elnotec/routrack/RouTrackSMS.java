/*
 * Declares an empty class with no fields or methods.
 */
package at.elnotec.routrack;

public class RouTrackSMS
{
}
