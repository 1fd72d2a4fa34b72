package com.lannoren.appmakerstorenative.gadgets.dogpal.model

/**
 * Every parameter has a default, so Kotlin also gives a no-argument constructor.
 */
class NewsfeedMember(var id: Long = 0, var name: String? = null)

class NewsfeedItem(var id: Long = 0, var author: NewsfeedMember? = null, var text: String? = null) {
    // Named by LannorenApi for likes; no screen of this project reads it.
    class RealmNewsfeedItemWrapper
}

// Named by LannorenApi for comments and follows; no screen of this project sends them.
class NewsfeedComment
class NewsfeedFollowing
