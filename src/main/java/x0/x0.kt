package x0

interface g_2 : Runnable
