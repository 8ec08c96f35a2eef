/* Stand-in for the FMOD native libraries (fmod, fmodL, fmodstudio, fmodstudioL) that
 * X2UnityActivity loads: built empty, only so that System.loadLibrary finds them. */
int fmod_stub_loaded(void) { return 1; }
