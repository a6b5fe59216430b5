package ru.bralevan.lovehunter.models;

/**
 * Adds nothing of its own; parses and behaves exactly as HLConversation.
 */
public class HLChatRequest extends HLConversation {
}
