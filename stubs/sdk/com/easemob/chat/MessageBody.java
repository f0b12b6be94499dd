/*
 * Stand-in for the Easemob chat SDK: the body of an EMMessage (text or command).
 */
package com.easemob.chat;

public abstract class MessageBody {
}
