package me.caldavio.model.utils;

import java.util.Comparator;

import me.caldavio.model.Message;

/**
 * MessageComparator is a class that helps to sort messages with their sent time
 */
public class MessageComparator implements Comparator<Message>
{
    /**
     * Orders messages by timestamp, oldest first; a null timestamp on the left side throws
     * NullPointerException.
     */
    @Override
    public int compare(Message lhs, Message rhs)
    {
        return lhs.getTimestamp().compareTo(rhs.getTimestamp());
    }
}
