// Stand-in for the chat UI SDK's chat client (a renamed copy of the Salesforce chat UI SDK's
// internals; the SDK is not served); QueueWaitPresenter only keeps it.
package app.session

interface ChatClient
