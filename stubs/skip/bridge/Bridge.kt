/*
 * Plain stand-in for the skip.bridge framework package: the handle value that means "no Swift
 * peer", the interface of objects bridged to a Swift peer, and the marker type of a bridged
 * constructor.
 */
package skip.bridge

const val SwiftObjectNil: Long = 0L

interface SwiftPeerBridged {
    fun Swift_peer(): Long
}

class SwiftPeerMarker
