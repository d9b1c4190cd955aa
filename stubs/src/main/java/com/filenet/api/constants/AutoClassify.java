// Stand-in for the content engine's com.filenet.api.constants.AutoClassify (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum AutoClassify
{
	AUTO_CLASSIFY, DO_NOT_AUTO_CLASSIFY
}
