package j7

interface i
