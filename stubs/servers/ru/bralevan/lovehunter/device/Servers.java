package ru.bralevan.lovehunter.device;
class Servers { static void start(int port) {} static String addPlayer(String[] a) { return ""; } }
