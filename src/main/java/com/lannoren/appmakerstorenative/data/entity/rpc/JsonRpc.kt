package com.lannoren.appmakerstorenative.data.entity.rpc

// Named by LannorenApi for push registration; nothing of this project sends it.
class JsonRpcRequest
/**
 * Has no body, like JsonRpcRequest, and names only the answer type.
 */
class JsonRpcResponse
