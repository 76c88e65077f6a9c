package com.google.mlkit.genai.prompt

/** The model's answers to a request. */
class GenerateContentResponse(val candidates: List<Candidate>)

/** One answer of the model. */
class Candidate(val text: String?)
