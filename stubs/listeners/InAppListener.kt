/* Stand-in for the in-app engine's listener type (not served). */
package listeners

interface InAppListener
