package ru.bralevan.lovehunter.network.retrofit.model.responses;

/**
 * Answer to a photo upload; its content is not read.
 */
public class UploadResponse {
}
