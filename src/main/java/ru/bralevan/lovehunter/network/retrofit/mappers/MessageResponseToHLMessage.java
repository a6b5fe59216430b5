package ru.bralevan.lovehunter.network.retrofit.mappers;

import ru.bralevan.lovehunter.models.HLMessage;
import ru.bralevan.lovehunter.network.retrofit.model.responses.MessageBodyResponse;

import rx.functions.Func1;

/**
 * Copies a message body response into a message one field at a time, with no null checks on the
 * response.
 */
public class MessageResponseToHLMessage implements Func1<MessageBodyResponse,HLMessage> {

    @Override
    public HLMessage call(MessageBodyResponse messageBodyResponse) {
        HLMessage message = new HLMessage();
        message.setText(messageBodyResponse.getBody());
        message.setDate(messageBodyResponse.getCreatedAt());
        message.setSenderId(messageBodyResponse.getSender());
        message.setId(messageBodyResponse.getId());
        return message;
    }
}
