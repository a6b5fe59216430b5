package ru.bralevan.lovehunter.network.retrofit.mappers;

import ru.bralevan.lovehunter.models.HLConversation;
import ru.bralevan.lovehunter.network.retrofit.model.responses.ChatResponse;

import rx.functions.Func1;

/**
 * Maps a chat response to a conversation; any exception is printed and the partly filled
 * conversation is still returned.
 */
public class ChatResponseToHLConversation implements Func1<ChatResponse, HLConversation> {

    @Override
    public HLConversation call(ChatResponse chatResponse) {
        HLConversation conversation = new HLConversation();
        try {
            conversation.set_id(chatResponse.get_id());
            if (chatResponse.getReceiver() != null) {
                conversation.setReceiverId(chatResponse.getReceiver().get_id());
                conversation.setReceiverName(chatResponse.getReceiver().getName());
                conversation.setReceiverAge(chatResponse.getReceiver().getAge());
                conversation.setCreatedAt(chatResponse.getUpdatedAt());
                if (chatResponse.getLastMessage() != null) {
                    conversation.setLastMessage(chatResponse.getLastMessage().getBody());
                }
            } else {
                // Placeholder text shown when the chat has no receiver; id, date and last message
                // stay unset.
                conversation.setReceiverName("   ?   ");
                conversation.setReceiverAge(" --");
            }
            // This dereferences the receiver outside the null check, so a null receiver throws
            // here and is caught below.
            if (chatResponse.getReceiver().getPhoto() != null) {
                conversation.setReceiverPhoto(chatResponse.getReceiver().getPhoto().getProfile().getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversation;
    }
}
