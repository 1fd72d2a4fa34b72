package com.lannoren.appmakerstorenative.data.entity.program

// Named by LannorenApi for the program gadget; no screen of this project reads them.
class FormResult
/**
 * ParticipationsList nests here only to give the list type its name.
 */
class Participation {
    class ParticipationsList
}

class Program {
    class ProgramsList
}
