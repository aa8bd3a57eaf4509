/*
 * Lists three message delivery states in declared order: SENT, DELIVERED, then READ.
 */
package com.lornetra.pms.trivxapp.data.model

enum class MessageDeliveryState { SENT, DELIVERED, READ }
